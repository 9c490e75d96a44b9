package com.dalretec.free.net;

/**
 * Settings for one ping run. The result buffer is stored by reference, so ping output lands in the
 * caller's own StringBuffer. pingWtime feeds ping's -W option.
 */
public class PingNetEntity {
    private String ip;
    private int pingCount;
    private int pingWtime;
    private StringBuffer resultBuffer;

    /**
     * @param ip         要 ping 的地址
     * @param pingCount  ping 的次数
     * @param pingWtime  每次等待的超时（秒）
     * @param resultBuffer 保存 ping 的输出
     */
    public PingNetEntity(String ip, int pingCount, int pingWtime, StringBuffer resultBuffer) {
        this.ip = ip;
        this.pingCount = pingCount;
        this.pingWtime = pingWtime;
        this.resultBuffer = resultBuffer;
    }

    public String getIp() {
        return ip;
    }

    public int getPingCount() {
        return pingCount;
    }

    public int getPingWtime() {
        return pingWtime;
    }

    public StringBuffer getResultBuffer() {
        return resultBuffer;
    }
}
