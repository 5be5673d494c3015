/*
 * Shape of the JSON list reply that Jackson fills in: the count the server reports and the wp list
 * of wallpaper entries.
 */
package com.timmy.net.response;

import java.util.List;

public class WPListResponse {
    public Integer count;
    public List<WPResponse> wp;

}
