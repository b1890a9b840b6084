/*
 * Holds a GoogleMap and the call UI state in LiveData so that several observers can share them.
 * Both setters use setValue, so they must be called on the main thread.
 */
package com.meldalio.joyn.calls.incall.ui.models;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.MutableLiveData;

import com.google.android.gms.maps.GoogleMap;
import com.meldalio.joyn.calls.incall.ui.widget.CallUiState;

public class SharedViewModel extends ViewModel {

    /**
     * Stays empty until setMap is first called, so observers receive nothing before then.
     */
    private MutableLiveData<GoogleMap> map = new MutableLiveData<>();
    private MutableLiveData<CallUiState> stateLiveData = new MutableLiveData<>();

    public LiveData<GoogleMap> getMap() {
        return map;
    }

    public void setMap(GoogleMap googleMap) {
        this.map.setValue(googleMap);
    }

    public void setState(CallUiState state) {
        stateLiveData.setValue(state);
    }

    public LiveData<CallUiState> getState() {
        return stateLiveData;
    }
}
