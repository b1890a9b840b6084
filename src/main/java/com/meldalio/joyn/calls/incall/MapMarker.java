/*
 * Immutable map marker in one of three kinds, set by its factory method. A position marker has
 * only a position; a full marker has position, title, snippet and id; an action marker has only an
 * id. Fields the kind does not use stay null. A full marker returns false from both isPositionOnly
 * and isAction, so callers test those two before reading the fields.
 */
package com.meldalio.joyn.calls.incall;

import com.google.android.gms.maps.model.LatLng;

public final class MapMarker {
  /**
   * Holds one of the MarkerType int constants: 1 full, 2 position, 3 action.
   */
  private final int markerType;
  private final LatLng position;
  private final String title;
  private final String snippet;
  private final String actionId;
  /**
   * Stateless. Its byte constructor only delegates to the private one.
   */
  public static final Companion companion = new Companion((byte)0);

  private MapMarker(int markerType, LatLng position, String title, String snippet, String actionId) {
    this.markerType = markerType;
    this.position = position;
    this.title = title;
    this.snippet = snippet;
    this.actionId = actionId;
  }

  public static final MapMarker ofPosition(LatLng position) {
    return new MapMarker(MapMarker.MarkerType.POSITION, position, null, null, null);
  }

  public static final MapMarker ofFull(LatLng position, String title, String snippet, String id) {
    return new MapMarker(MapMarker.MarkerType.FULL, position, title, snippet, id);
  }

  /**
   * Action markers carry no position, so getPosition returns null for them.
   */
  public static final MapMarker ofAction(String actionId) {
    return new MapMarker(MapMarker.MarkerType.ACTION, null, null, null, actionId);
  }

  public final boolean isPositionOnly() {
    return this.markerType == MarkerType.POSITION;
  }

  public final boolean isAction() {
    return this.markerType == MarkerType.ACTION;
  }

  public final LatLng getPosition() {
    return this.position;
  }

  public final String getTitle() {
    return this.title;
  }

  public final String getSnippet() {
    return this.snippet;
  }

  public final String getActionId() {
    return this.actionId;
  }

  public static final class Companion {
    private Companion() {
    }

    public Companion(byte marker) {
      this();
    }
  }

  public static final class MarkerType {
    public static final int ACTION = 3;
    public static final int FULL = 1;
    public static final int POSITION = 2;
    private static final int[] VALUES = {1, 2, 3};

    protected MarkerType() {
    }
  }
}
