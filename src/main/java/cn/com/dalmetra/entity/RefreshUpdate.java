package cn.com.dalmetra.entity;

/**
 * EventBus 事件: 检查更新
 */
public class RefreshUpdate {
}
