/*
 * Map marker data for one event, implementing the clustering library's ClusterItem so markers can
 * be grouped.
 */
package net.zenroria.todayinthecity.map;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

public class eventOnMap implements ClusterItem{

    private LatLng position;
    private String photoUrl,title,address;
    private int indexId;

    public eventOnMap(String photoUrl, String title, String address, int indexId,LatLng position){
        this.photoUrl = photoUrl;
        this.title = title;
        this.address = address;
        this.indexId = indexId;
        this.position = position;
    }

    /**
     * The clustering library reads this position to place the item and group it with nearby ones.
     */
    @Override
    public LatLng getPosition() {
        return position;
    }
}
