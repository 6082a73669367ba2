/*
 * Stand-in for Baidu location's BDLocation (com.baidu.location): a location fix, of which the code
 * reads only the city. The stand-in location client fills it.
 */
package com.baidu.location;

public class BDLocation {

    private String city;

    public BDLocation(String city) {
        this.city = city;
    }

    public String getCity() {
        return city;
    }
}
