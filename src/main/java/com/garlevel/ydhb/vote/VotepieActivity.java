package com.garlevel.ydhb.vote;

/**
 * VoteActivity 的结果页（vote_action 2：每页一个 VoteItem2Fragment，显示各项票数和比例）
 */
public class VotepieActivity extends VoteActivity {
}
