package com.garlevel.ydhb.vote;

/**
 * VoteActivity 的文字投票（vote_action 0：每页一个 VoteItem0Fragment）
 */
public class VotetextActivity extends VoteActivity {
}
