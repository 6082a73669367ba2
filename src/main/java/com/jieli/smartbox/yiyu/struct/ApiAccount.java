/*
 * Holds the app, robot, device and user identifiers as strings that start empty rather than null;
 * only the robot ID has a getter, the rest can only be set.
 */
package com.jieli.smartbox.yiyu.struct;

public class ApiAccount {
    private String appId = "";
    private String robotId = "";
    private String deviceId = "";
    private String userId = "";

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getRobotId() {
        return robotId;
    }
    public void setRobotId(String robotId) {
        this.robotId = robotId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
