package cn.com.dalmetra.entity;

/**
 * 意见反馈
 */
public class Feedback {
}
