/*
 * Holds a success flag and a list of id and name pairs. The same type serves both the province
 * reply and the city-or-district reply.
 */
package com.zenleren.interestingsale.entity;

import java.util.List;

/** Reply of area/province and area/cityOrDistrict. */
public class Area {
    private boolean success;
    private List<AreaBean> list;

    public boolean isSuccess() {
        return success;
    }

    public List<AreaBean> getList() {
        return list;
    }

    /**
     * One entry pairs an int id with its display name. id is 0 and name is null when their keys
     * are missing.
     */
    public static class AreaBean {
        private int id;
        private String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
