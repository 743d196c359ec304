package com.garlevel.domain;

/**
 * 商品评论，字段同新闻评论 Comment
 */
public class GoodsComment extends Comment {
}
