package com.LorreLio.potobase.entity;

import java.io.Serializable;

/**
 * What every material bundle (sticker, filter, font) shares: its numeric id and text identity,
 * where it comes from, its icon, whether it needs Plus and how it unlocks, and the package whose
 * assets hold it. The id stays -1 until a config or the server gives one.
 */
public class ParentBundle implements Serializable {
    private int id = -1;
    private String identity;
    private MaterialOriginType.OriginType originType;
    private String icon;
    private int isVip;
    private int unlockType;
    private String packageName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public MaterialOriginType.OriginType getOriginType() {
        return originType;
    }

    public void setOriginType(MaterialOriginType.OriginType originType) {
        this.originType = originType;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getIsVip() {
        return isVip;
    }

    public void setIsVip(int isVip) {
        this.isVip = isVip;
    }

    public int getUnlockType() {
        return unlockType;
    }

    public void setUnlockType(int unlockType) {
        this.unlockType = unlockType;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
