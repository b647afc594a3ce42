package p.cn.entity;

/**
 * 代充记录
 */
public class AgentCv {
}
