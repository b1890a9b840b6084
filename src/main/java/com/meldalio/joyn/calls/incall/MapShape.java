/*
 * Immutable map shape: a list of points, either simple or ranged with start and end values.
 * ofPoints stores 0 and 0, so only isSimple tells a simple shape from a ranged one created with 0
 * and 0.
 */
package com.meldalio.joyn.calls.incall;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public final class MapShape {
  private final int shapeType;
  private final List<LatLng> points;
  private final int startValue;
  private final int endValue;
  public static final Companion companion = new Companion((byte)0);

  private MapShape(int shapeType, List<LatLng> points, int startValue, int endValue) {
    this.shapeType = shapeType;
    // The list reference is kept as passed, with no copy.
    this.points = points;
    this.startValue = startValue;
    this.endValue = endValue;
  }

  public static final MapShape ofPoints(List<LatLng> points) {
    return new MapShape(MapShape.ShapeType.SIMPLE, points, 0, 0);
  }

  /**
   * start and end are stored as given, with no range check.
   */
  public static final MapShape ofRange(List<LatLng> points, int start, int end) {
    return new MapShape(MapShape.ShapeType.RANGED, points, start, end);
  }

  public final boolean isSimple() {
    return this.shapeType == ShapeType.SIMPLE;
  }

  public final List<LatLng> getPoints() {
    return this.points;
  }

  public final int getStartValue() {
    return this.startValue;
  }

  public final int getEndValue() {
    return this.endValue;
  }

  public static final class Companion {
    private Companion() {
    }

    public Companion(byte marker) {
      this();
    }
  }

  public static final class ShapeType {
    public static final int RANGED = 2;
    public static final int SIMPLE = 1;
    private static final int[] VALUES = {1, 2};

    protected ShapeType() {
    }
  }
}
