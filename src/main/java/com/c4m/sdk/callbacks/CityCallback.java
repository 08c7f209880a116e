/*
 * Callback interface that receives a selected City through onCity.
 */
package com.c4m.sdk.callbacks;

import com.c4m.sdk.parsers.datamodels.City;

public interface CityCallback {
    void onCity(City selectedCity);
}
