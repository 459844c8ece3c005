package com.garverix.baidu.data;

/**
 * 轨迹状态
 */
public final class TrackState {
    // 记录次数
    private int recordCount;

    // 是否已经启动
    private boolean started;

    // 是否已经停止
    private boolean finished;

    // 累计距离
    private double distance;

    // 速度
    private double speed;

    // 经度
    private double longitude;

    // 纬度
    private double latitude;

    // 海拔高度
    private double altitude;

    // 方向
    private double bearing;

    // 是否已暂停
    private boolean paused;

    // 近期标注点ID
    private int lastMarkId;

    // 近期照片ID
    private int lastPhotoId;

    // 最近GPS采样点
    private int lastWayMarkId;

    // 开始时间
    private String startTime;

    // 结束时间
    private String endTime;

    // 是否需要保存
    private boolean needsSave;

    // 是否已上传
    private boolean uploaded;

    // 是否已同步
    private boolean synced;

    // 是否开启报警
    private boolean alarmed;

    // 是否被编辑锁定
    private boolean locked;

    // 定位点记录个数
    private int count;

    // 定位状态是否可用
    private boolean enabled;

    // ////////////////////////////////////////////////////////////////////////
    // Constructor

    /**
     * 构造
     */
    public TrackState() {
        // recordCount is not set here and starts at the Java default of 0.
        this.started = false;
        this.finished = false;
        this.distance = 0;
        this.speed = 0;
        this.longitude = 0;
        this.latitude = 0;
        this.altitude = 0;
        this.bearing = 0;
        this.paused = false;
        // The last mark, photo and way mark ids start at -1, which no saved row uses, so -1 stands
        // for none yet.
        this.lastMarkId = -1;
        this.lastPhotoId = -1;
        this.lastWayMarkId = -1;
        this.startTime = null;
        this.endTime = null;
        this.needsSave = false;
        this.uploaded = false;
        this.synced = false;
        this.alarmed = false;
        this.locked = false;
        this.count = 0;
        // Only enabled starts as true; every other flag starts as false.
        this.enabled = true; // 初始时状态可用
    }

    // ////////////////////////////////////////////////////////////////////////
    // Method

    /**
     * @param distance
     *            the distance to set
     */
    public final void setDistance(double distance) {
        this.distance = distance;
    }

    /**
     * @param lastMarkId
     *            the lastMarkId to set
     */
    public final void setLastMarkId(int lastMarkId) {
        this.lastMarkId = lastMarkId;
    }

    /**
     * @param startTime
     *            the startTime to set
     */
    public final void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    /**
     * @param started
     *            the started to set
     */
    public final void setStarted(boolean started) {
        this.started = started;
    }

    /**
     * @return the started
     */
    public final boolean isStarted() {
        return started;
    }

    /**
     * @return the distance
     */
    public final double getDistance() {
        return distance;
    }

    /**
     * @param endTime
     *            the endTime to set
     */
    public final void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    /**
     * @param paused
     *            the paused to set
     */
    public final void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * @param speed
     *            the speed to set
     */
    public final void setSpeed(double speed) {
        this.speed = speed;
    }

    /**
     * @param lastPhotoId
     *            the lastPhotoId to set
     */
    public final void setLastPhotoId(int lastPhotoId) {
        this.lastPhotoId = lastPhotoId;
    }

    /**
     * @return the speed
     */
    public final double getSpeed() {
        return speed;
    }

    /**
     * @param needsSave
     *            the needsSave to set
     */
    public final void setNeedsSave(boolean needsSave) {
        this.needsSave = needsSave;
    }

    /**
     * @param longitude
     *            the longitude to set
     */
    public final void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * @param lastWayMarkId
     *            the lastWayMarkId to set
     */
    public final void setLastWayMarkId(int lastWayMarkId) {
        this.lastWayMarkId = lastWayMarkId;
    }

    /**
     * @return the longitude
     */
    public final double getLongitude() {
        return longitude;
    }

    /**
     * @param uploaded
     *            the uploaded to set
     */
    public final void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }

    /**
     * @param altitude
     *            the altitude to set
     */
    public final void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    /**
     * @param recordCount
     *            the recordCount to set
     */
    public final void setRecordCount(int recordCount) {
        this.recordCount = recordCount;
    }

    /**
     * @return the latitude
     */
    public final double getLatitude() {
        return latitude;
    }

    /**
     * @param synced
     *            the synced to set
     */
    public final void setSynced(boolean synced) {
        this.synced = synced;
    }

    /**
     * @param bearing
     *            the bearing to set
     */
    public final void setBearing(double bearing) {
        this.bearing = bearing;
    }

    /**
     * @param count
     *            the count to set
     */
    public final void setCount(int count) {
        this.count = count;
    }

    /**
     * @return the altitude
     */
    public final double getAltitude() {
        return altitude;
    }

    /**
     * @param latitude
     *            the latitude to set
     */
    public final void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    /**
     * @param alarmed
     *            the alarmed to set
     */
    public final void setAlarmed(boolean alarmed) {
        this.alarmed = alarmed;
    }

    /**
     * @return the bearing
     */
    public final double getBearing() {
        return bearing;
    }

    /**
     * @param locked
     *            the locked to set
     */
    public final void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * @param enabled
     *            the enabled to set
     */
    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    // 是否正在加载轨迹
    private boolean loading;

    public final void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * @return the paused
     */
    public final boolean isPaused() {
        return paused;
    }

    /**
     * @return the lastMarkId
     */
    public final int getLastMarkId() {
        return lastMarkId;
    }

    /**
     * @return the lastPhotoId
     */
    public final int getLastPhotoId() {
        return lastPhotoId;
    }

    /**
     * @return the needsSave
     */
    public final boolean isNeedsSave() {
        return needsSave;
    }

    /**
     * @return the lastWayMarkId
     */
    public final int getLastWayMarkId() {
        return lastWayMarkId;
    }

    /**
     * @return the uploaded
     */
    public final boolean isUploaded() {
        return uploaded;
    }

    /**
     * @return the recordCount
     */
    public final int getRecordCount() {
        return recordCount;
    }

    /**
     * @return the synced
     */
    public final boolean isSynced() {
        return synced;
    }

    /**
     * @return the alarmed
     */
    public final boolean isAlarmed() {
        return alarmed;
    }

    /**
     * @return the count
     */
    public final int getCount() {
        return count;
    }

    /**
     * @return the enabled
     */
    public final boolean isEnabled() {
        return enabled;
    }

    /**
     * 重置记录数据
     */
    public final void reset() {
        // Only position, bearing and the start and end times are cleared. Distance, speed, counts,
        // flags and the last ids keep their values, so a caller that needs a full reset has to
        // clear those as well.
        this.longitude = 0;
        this.latitude = 0;
        this.altitude = 0;
        this.bearing = 0;
        this.startTime = null;
        this.endTime = null;
    }
}
