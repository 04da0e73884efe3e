/*
 * Defines event-name strings for game milestones and purchases. XDGTrackerManager sends
 * XDG_EVENT_ADJ_PURCHASE from trackPurchaseEvent, and tapDBRealTrack skips that name, so the event
 * reaches only the third-party tracker.
 */
package com.xd.intl.common.tracker;

public class XDGAppEventType {
    // 评价
    public static final String XDG_EVENT_ADJ_RATE = "TDSG_ADJ_RATE";
    // 完成新手任务
    public static final String XDG_EVENT_ADJ_COMPLETED_TUTORIAL = "TDSG_ADJ_COMPLETE_TUTORIAL";
    // 创建角色
    public static final String XDG_EVENT_ADJ_CREATE_ROLE = "TDSG_ADJ_CREATE_ROLE";
    // 达成游戏成就
    public static final String XDG_EVENT_ADJ_UNLOCK_ACHIEVEMENT = "TDSG_ADJ_UNLOCK_ACHIEVEMENT";
    // 等级提升
    public static final String XDG_EVENT_ADJ_LEVEL_CHANGE = "TDSG_ADJ_LEVEL_";
    // 玩家购买
    public static final String XDG_EVENT_ADJ_PURCHASE = "TDSG_ADJ_REVENUE";
}
