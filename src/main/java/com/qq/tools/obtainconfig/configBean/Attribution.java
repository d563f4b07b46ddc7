/*
 * Attribution section of the config. checkAttribution accepts it whenever list is non-null, even
 * when the list is empty.
 */
package com.qq.tools.obtainconfig.configBean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Attribution {
    @SerializedName("list")
    private List<AttributionList> list;

    public List<AttributionList> getList() {
        return list;
    }
}
