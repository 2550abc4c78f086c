/*
 * Mutable value object describing one module: its name, id string, image URLs, icon type, an
 * unsynced record count and a total record count. Both counters start at zero, so their getters
 * return numbers before any setter runs. Equality and hashing cover all six fields, so changing
 * any of them after storing the object in a hash-based collection breaks lookups of that object.
 */
package com.quarivo.mobilepro.model;

import java.util.Objects;

public class ModuleData {
    String module_name;
    String module_ids;
    String image_urls;
    String iconType;

    public String getIconType() {
        return iconType;
    }

    private int unSyncedRecordCont = 0;
    /**
     * Boxed, so setTotalRecordCount(null) is accepted; equals and hashCode handle a null here
     * through Objects.
     */
    private Long totalRecordCount = 0L;

    public ModuleData() {
    }

    public String getImage_urls() {
        return image_urls;
    }

    public String getModule_ids() {
        return module_ids;
    }

    public String getModule_name() {
        return module_name;
    }

    public void setIconType(String iconType) {
        this.iconType = iconType;
    }

    public void setImage_urls(String module_image_urls) {
        this.image_urls= module_image_urls;
    }

    public void setModule_ids(String module_ids) {
        this.module_ids = module_ids;
    }

    public void setModule_name(String module_name) {
        this.module_name = module_name;
    }

    public int getUnSyncedRecordCont() {
        return unSyncedRecordCont;
    }

    public void setUnSyncedRecordCont(int unSyncedRecords) {
        this.unSyncedRecordCont=unSyncedRecords;
    }

    public Long getTotalRecordCount() {
        return totalRecordCount;
    }

    public void setTotalRecordCount(Long totalRecordCount) {
        this.totalRecordCount = totalRecordCount;
    }

    /**
     * Equal only for exactly the same class with all six fields matching; two null strings count
     * as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ModuleData that = (ModuleData) o;
        return unSyncedRecordCont == that.unSyncedRecordCont &&
                Objects.equals(module_name, that.module_name) &&
                Objects.equals(module_ids, that.module_ids) &&
                Objects.equals(image_urls, that.image_urls) &&
                Objects.equals(iconType, that.iconType) &&
                Objects.equals(totalRecordCount, that.totalRecordCount);
    }

    @Override
    public int hashCode() {
        return Objects.hash(module_name, module_ids, image_urls, iconType, unSyncedRecordCont, totalRecordCount);
    }
}
