package cn.com.dalmetra.entity;

/**
 * 乘车人
 */
public class TrainPerson {
}
