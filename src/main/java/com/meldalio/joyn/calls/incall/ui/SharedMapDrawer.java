/*
 * Draws a shared sketch on a Google map: local freehand strokes, strokes and erasures from the
 * remote side, and location markers. Local strokes live in undoPolylines and remote ones in
 * redoPolylines, each a stack of polyline groups with a history stack of ADD or ERASE actions.
 * Erasing splits polylines around the hit points, replaces each hit group at the same stack index,
 * and records the old groups by index so undo can restore them. Results leave through LiveData:
 * committed strokes, erased points, refresh events and map snapshots.
 */
package com.meldalio.joyn.calls.incall.ui;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.location.Location;
import android.support.annotation.Nullable;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.meldalio.googleapis.maps.response.GeocodingResponse;
import com.meldalio.joyn.calls.incall.MapMarker;
import com.meldalio.joyn.calls.incall.MapShape;
import com.meldalio.joyn.location.ui.GoogleMapHandler;
import com.meldalio.rcslib.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public final class SharedMapDrawer extends GoogleMapHandler {

    /**
     * Options of the stroke in progress; every move appends a point, and commitPending clears it.
     */
    private PolylineOptions pendingOptions;
    /**
     * Polyline now shown for the stroke in progress; it is replaced on each new point.
     */
    private Polyline pendingLine;

    /**
     * Local strokes, one array per stroke, which grows into more pieces as erasing cuts it.
     */
    private Stack<Polyline[]> undoPolylines = new Stack<>();
    /**
     * Remote strokes pushed by drawShape, laid out like undoPolylines.
     */
    private Stack<Polyline[]> redoPolylines = new Stack<>();
    /**
     * Actions on local strokes, popped by undo(true); an ADD entry pairs with the top group of
     * undoPolylines.
     */
    private Stack<DrawAction> undoHistory = new Stack<DrawAction>();
    /**
     * Actions on remote strokes, popped by undo(false).
     */
    private Stack<DrawAction> redoHistory = new Stack<DrawAction>();

    private MutableLiveData<InCallEvent> eventLiveData = new MutableLiveData<>();
    private MutableLiveData<PolylineOptions> polylineLiveData = new MutableLiveData<>();
    private MutableLiveData<List<LatLng>> eraserPathLiveData = new MutableLiveData<>();
    MutableLiveData<Bitmap> snapshotLiveData = new MutableLiveData<>();

    /**
     * Screen point reused by every projection lookup in this class instead of allocating one per
     * touch sample.
     */
    private Point tmpPoint = new Point(0,0);
    /**
     * Markers by action id; renameMarker moves an entry to a new key and keeps the marker's tag
     * equal to it.
     */
    private Map<String, MarkerHolder> markers = new HashMap<>();
    private boolean snapshotRequested;

    public SharedMapDrawer(GoogleMap map) {
        super(map, true);
    }

    /**
     * Erases around a touch point in every group of the given stack. For each polyline, the ground
     * distance in meters between the points its width in pixels left and right of the touch is
     * passed with the touch position and the polyline's points, and the returned indices mark the
     * points to cut. Each hit group is replaced in place by its pieces; the result holds the cut
     * points, the new pieces, the old groups and their stack indices.
     */
    private EraseResult splitPolylinesAt(float x, float y, LatLng to, Stack<Polyline[]> target) {
        List<LatLng> removed = new ArrayList<>();
        Location location1 = new Location("point 1");
        Location location2 = new Location("point 2");
        List<Polyline> undoRedo = new ArrayList<>();
        List<Polyline[]>  undoRedoRemoved = new ArrayList<Polyline[]>();
        List<Integer> undoRedoIndices = new ArrayList<Integer>();
        int index1 = 0;
        for (int i = 0; i < target.size(); i++) {
            Polyline[] line = target.get(i);
            List<Polyline> managed = new ArrayList<>();
            boolean handled = false;
            for (Polyline polyline : line) {
                // Only x moves, so the two probe points are twice the stroke width apart on screen
                // at the same height.
                tmpPoint.set((int)(x - polyline.getWidth()), (int)y);
                LatLng erased = map.getProjection().fromScreenLocation(tmpPoint);
                tmpPoint.set((int)(x + polyline.getWidth()), (int)y);
                LatLng erasedLng = map.getProjection().fromScreenLocation(tmpPoint);
                location1.setLatitude(erased.latitude);
                location2.setLatitude(erasedLng.latitude);
                location1.setLongitude(erased.longitude);
                location2.setLongitude(erasedLng.longitude);
                double pix = location1.distanceTo(location2);
                List<Integer> affected = local.a.a.b.a.b_2.a(to, polyline.getPoints(),
                        polyline.isGeodesic(), pix);
                if (affected != null && affected.size() > 0) {
                    List<LatLng> points = CollectionUtils.selectItems(affected,
                            polyline.getPoints());
                    removed.addAll(points);
                    managed.addAll(splitPolyline(affected, polyline));
                    handled = true;
                } else {
                    managed.add(polyline);
                }
            }
            // A group the eraser missed stays as it is; only hit groups are swapped and recorded.
            if (handled) {
                // Removes from the map only the polylines that were cut; untouched ones in the
                // same group are carried over into the new array.
                for (Polyline polyline : line) {
                    if (!managed.contains(polyline)) {
                        polyline.remove();
                    }
                }
                // Removing and re-adding at i keeps the stack order. index1 always equals i, so
                // the recorded index is the stack position. The replaced array is kept for undo.
                Polyline[] removedPolylines = target.remove(i);
                undoRedoRemoved.add(removedPolylines);
                undoRedoIndices.add(index1);
                undoRedo.addAll(managed);
                target.add(i,managed.toArray(new Polyline[managed.size()]));
            }
            index1++;
        }
        return new EraseResult(removed, undoRedo, undoRedoRemoved, undoRedoIndices);
    }

    /**
     * Same replace-in-place scheme as splitPolylinesAt, but a point is hit when findPathIndices
     * matches it to any point of the remote eraser path, rather than by closeness to a screen
     * position.
     */
    private EraseResult eraseWithPath(List<LatLng> points, Stack<Polyline[]> stack) {
        List<LatLng> removed = new ArrayList<LatLng>();
        List<Polyline> undoRedo = new ArrayList<Polyline>();
        List<Polyline[]> undoPolyline = new ArrayList<Polyline[]>();
        List<Integer> undoIndex = new ArrayList<Integer>();
        int index1 = 0;
        for (int i = 0; i < stack.size(); i++) {
            Polyline[] line = stack.get(i);
            List<Polyline> managed = new ArrayList<Polyline>();
            boolean handled = false;
            for (Polyline polyline : line) {
                List<Integer> indices = findPathIndices(polyline.getPoints(), points);
                if (indices.size() > 0) {
                    removed.addAll(CollectionUtils.selectItems(indices, polyline.getPoints()));
                    managed.addAll(splitPolyline(indices, polyline));
                    handled = true;
                } else {
                    managed.add(polyline);
                }
            }
            if (handled) {
                for (Polyline polyline : line) {
                    if (!managed.contains(polyline)) {
                        polyline.remove();
                    }
                }
                Polyline[] oldPolyline = stack.remove(i);
                undoPolyline.add(oldPolyline);
                undoIndex.add(index1);
                undoRedo.addAll(managed);
                stack.add(i,managed.toArray(new Polyline[managed.size()]));
            }
            index1++;

        }
        return new EraseResult(removed, undoRedo, undoPolyline, undoIndex);
    }

    /**
     * Cuts a polyline at the given ascending indices, dropping those points, and adds each
     * non-empty run between them as a new polyline with the same color, width, z-index and
     * geodesic flag. Example: 6 points cut at [2] give pieces 0..1 and 3..5; cut at [0, 5] they
     * give 1..4. The original polyline is left on the map here.
     */
    private List<Polyline> splitPolyline(List<Integer> affected, Polyline polyline) {
        int from = 0;
        List<Polyline> managed = new ArrayList<Polyline>();
        for (int end : affected) {
            if (end != from) {
                PolylineOptions options = new PolylineOptions()
                        .addAll(polyline.getPoints().subList(from, end))
                        .color(polyline.getColor())
                        .geodesic(polyline.isGeodesic())
                        .zIndex(polyline.getZIndex())
                        .width(polyline.getWidth());
                Polyline added = map.addPolyline(options);
                managed.add(added);
            }
            from = end + 1;
        }
        if (from != polyline.getPoints().size()) {
            PolylineOptions options = new PolylineOptions()
                    .addAll(polyline.getPoints().subList(from, polyline.getPoints().size()))
                    .color(polyline.getColor())
                    .geodesic(polyline.isGeodesic())
                    .zIndex(polyline.getZIndex())
                    .width(polyline.getWidth());
            Polyline added = map.addPolyline(options);
            managed.add(added);
        }
        return managed;
    }

    /**
     * Returns, in ascending order, each index in after whose point is within a computed distance
     * below 1 of some lookup point; the break adds each index only once. Cost grows with the
     * product of the two list sizes.
     */
    private static List<Integer> findPathIndices(List<LatLng> after, List<LatLng> lookupPoints) {
        List<Integer> toSplit = new ArrayList<Integer>();
        for (int i = 0; i < after.size(); i++) {
            for (int j = 0; j < lookupPoints.size(); j++) {
                LatLng a = lookupPoints.get(j);
                LatLng b = after.get(i);
                double lat1 = Math.toRadians(a.latitude);
                double lat2 = Math.toRadians(b.latitude);
                double lng1 = Math.toRadians(a.longitude);
                double lng2 = Math.toRadians(b.longitude);
                double sa = local.a.a.b.a.a_2.a(lat1, lat2, lng1 - lng2);
                double distance = 2 * 6371009 * Math.asin(Math.sqrt(sa));

                if (distance < 1) {
                    toSplit.add(i);
                    break;
                }
            }
        }
        return toSplit;
    }

    /**
     * Places a marker titled aliveText with joinText as snippet, tags it with its id and stores it
     * under that id; a second call with the same id replaces the stored holder.
     */
    private void addMarker(LatLng gpslocation, String aliveText, String joinText, String
            joinOrDeclineId) {
        MarkerOptions locationMarker = new MarkerOptions()
                .position(gpslocation)
                .snippet(joinText)
                .title(aliveText);
        Marker toDecline = map.addMarker(locationMarker);
        toDecline.setTag(joinOrDeclineId);
        markers.put(joinOrDeclineId, new MarkerHolder(toDecline));
    }


    /**
     * Records one erase as a single history entry holding both stacks' replaced groups, but only
     * when some point was actually erased. Local erases, with isUnitUndo true, go to undoHistory
     * and publish the erased points; remote ones go to redoHistory and always post a refresh, even
     * when nothing was hit.
     */
    private void pushEraseState(EraseResult undo, EraseResult redo, boolean isUnitUndo) {
        Stack<DrawAction> actionStack = isUnitUndo ? undoHistory : redoHistory;
        List<LatLng> allRemoved = new ArrayList<>();
        allRemoved.addAll(undo.points);
        allRemoved.addAll(redo.points);
        if (allRemoved.size() > 0) {
            if (isUnitUndo) {
                eraserPathLiveData.setValue(allRemoved);
            }
            actionStack.push(new PolylineUndoEntry(
                    undo.removedPolylines,
                    undo.indices,
                    redo.removedPolylines,
                    redo.indices));
        }
        if(!isUnitUndo) {
            eventLiveData.postValue(InCallEvent.RefreshPainting);
        }
    }

    public LiveData<InCallEvent> getEvents() {
        return eventLiveData;
    }

    /**
     * @param x the x position in screen coordinates
     * @param y the y position in screen coordinates
     * @return resolved Google maps gps coordinates
     */
    public LatLng toLatLng(int x, int y) {
        Point toLatLng = new Point(x, y);
        return map.getProjection().fromScreenLocation(toLatLng);
    }

    public void moveCamera(double latitude, double longitude) {
        map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(latitude, longitude)));
    }

    /**
     * Handles one touch sample: with downOrErase true it erases at that point in both stacks;
     * otherwise it extends the stroke in progress, whose color and width come only from its first
     * sample.
     */
    public void addFreehandPoint(float x, float y, int color, int width, boolean downOrErase) {
        if (downOrErase) {
            tmpPoint.set((int) x, (int) y);
            LatLng eraseAt = map.getProjection().fromScreenLocation(tmpPoint);
            EraseResult undo = splitPolylinesAt(x, y, eraseAt, undoPolylines);
            EraseResult redo = splitPolylinesAt(x, y, eraseAt, redoPolylines);
            pushEraseState(undo, redo, true);
            return;
        }

        tmpPoint.set((int) x, (int) y);
        LatLng latLng = map.getProjection().fromScreenLocation(tmpPoint);
        /* add brush currently drawing to map*/
        if (pendingOptions == null) {
            PolylineOptions add = new PolylineOptions();
            add.color(color);
            add.zIndex(0);
            add.width(width);
            pendingOptions = add;
        }
        pendingOptions.add(latLng);
        // A new polyline with all points so far is added before the previous one is removed, so
        // the stroke stays visible while it grows.
        Polyline addPolyline = map.addPolyline(pendingOptions);

        if (pendingLine != null) {
            pendingLine.remove();
        }
        pendingLine = addPolyline;
    }

    /**
     * Applies a shape from the remote side. A simple shape is an eraser path run on both stacks;
     * any other becomes one polyline with color from getStartValue and width from getEndValue,
     * pushed onto redoPolylines with an ADD entry.
     */
    public void drawShape(MapShape remoteShape) {
        if (remoteShape.isSimple()) {
            List<LatLng> eraseWithPoints = remoteShape.getPoints();
            EraseResult undo = eraseWithPath(eraseWithPoints, undoPolylines);
            EraseResult redo = eraseWithPath(eraseWithPoints, redoPolylines);
            pushEraseState(undo, redo, false);
            return;
        }
        PolylineOptions remote = new PolylineOptions();
        remote.color(remoteShape.getStartValue());
        remote.width(remoteShape.getEndValue());
        remote.add(remoteShape.getPoints().toArray(
                new LatLng[remoteShape.getPoints().size()]));
        Polyline updateShape = map.addPolyline(remote);
        Polyline[] add = { updateShape };
        if (CollectionUtils.isNotEmpty(add)) {
            redoPolylines.push(add);
            redoHistory.push(new DrawAction(DrawAction.DrawActionType.ADD));
        }
    }

    public void drawRemote(MapMarker mapMarker) {
        addMarker(mapMarker.getPosition(), mapMarker.getTitle(), mapMarker.getSnippet(),
                mapMarker.getActionId());
    }

    /**
     * Unknown ids are ignored.
     */
    public void removeMarker(String id) {
        MarkerHolder holder = markers.remove(id);
        if (holder != null) {
            holder.marker.remove();
        }
    }

    public void addMarkerAt(String actionId, LatLng gpslocation, String aliveText) {
        addMarker(gpslocation, aliveText, null, actionId);
    }

    /**
     * The id must belong to a stored marker, since markers.get returns null otherwise and the
     * assignment throws NullPointerException.
     */
    public void setGeocoding(String id, GeocodingResponse geocoding) {
        markers.get(id).geocoding = geocoding;
    }

    /**
     * An unknown from id does nothing, and an entry already stored under to is overwritten.
     */
    public void renameMarker(String from, String to) {
        MarkerHolder holder = markers.remove(from);
        if (holder != null) {
            holder.marker.setTag(to);
            markers.put(to, holder);
        }
    }

    /**
     * Reverts the latest action on the local side (isUndo true) or the remote side (false),
     * posting a refresh even when there is no history. ADD pops the newest group and removes it
     * from the map, then drops ERASE records that point at its old index. ERASE removes the
     * current group at each recorded index and puts copies of the old polylines back there.
     */
    public void undo(boolean isUndo) {
        Stack<DrawAction> actionStack = isUndo ? undoHistory : redoHistory;
        Stack<Polyline[]> polyStack = isUndo ? undoPolylines : redoPolylines;
        eventLiveData.postValue(InCallEvent.RefreshPainting);
        if (!actionStack.isEmpty()) {
            DrawAction pending = actionStack.pop();
            if (pending.type == DrawAction.DrawActionType.ADD) {
                Polyline[] removePolys = polyStack.pop();
                if (CollectionUtils.isNotEmpty(removePolys)) {
                    for (Polyline polyline : removePolys) {
                        polyline.remove();
                    }
                }
                // After the pop the stack size equals the popped group's old index; with 3 groups
                // before, index1 is 2.
                int index1 = polyStack.size();
                // Only redoHistory is scanned for either side; isUndo picks which index list of
                // each entry is pruned.
                for (DrawAction de : redoHistory) {
                    if (de.type == DrawAction.DrawActionType.ERASE) {
                        PolylineUndoEntry entry = (PolylineUndoEntry) de;
                        int removeIndex;
                        if (isUndo) {
                            removeIndex = entry.undoIndices.indexOf(index1);
                            if (removeIndex < 0) {
                                continue;
                            }
                            entry.undoPolylines.remove(removeIndex);
                            entry.undoIndices.remove(removeIndex);
                        } else {
                            removeIndex = entry.redoIndices.indexOf(index1);
                            if (removeIndex < 0) {
                                continue;
                            }
                            entry.redoPolylines.remove(removeIndex);
                            entry.redoIndices.remove(removeIndex);
                        }
                    }
                }
            } else if (pending.type == DrawAction.DrawActionType.ERASE) {
                PolylineUndoEntry ent = (PolylineUndoEntry) pending;
                for (int i = 0; i < ent.undoIndices.size(); i++) {
                    int index = ent.undoIndices.get(i);
                    // Indices beyond the current stack are skipped, so restoring never inserts
                    // past its end.
                    if (index < undoPolylines.size()) {
                        for (Polyline polyline : undoPolylines.remove(index)) {
                            polyline.remove();
                        }
                        List<Polyline> undo = new ArrayList<>();
                        // Every polyline of the current group is removed first, including any
                        // shared with the old group, then copies of all old polylines are added
                        // from their points and style.
                        for (Polyline polyline : ent.undoPolylines.get(i)) {
                            PolylineOptions options = new PolylineOptions()
                                    .addAll(polyline.getPoints())
                                    .color(polyline.getColor())
                                    .geodesic(polyline.isGeodesic())
                                    .zIndex(polyline.getZIndex())
                                    .width(polyline.getWidth());
                            undo.add(map.addPolyline(options));
                        }
                        undoPolylines.add(index, undo.toArray(new Polyline[undo.size()]));
                    }
                }
                for (int i = 0; i < ent.redoIndices.size(); i++) {
                    int index = ent.redoIndices.get(i);
                    if (index < redoPolylines.size()) {
                        for (Polyline polyline : redoPolylines.remove(index)) {
                            polyline.remove();
                        }
                        List<Polyline> redo = new ArrayList<>();
                        for (Polyline polyline : ent.redoPolylines.get(i)) {
                            PolylineOptions options = new PolylineOptions()
                                    .addAll(polyline.getPoints())
                                    .color(polyline.getColor())
                                    .geodesic(polyline.isGeodesic())
                                    .zIndex(polyline.getZIndex())
                                    .width(polyline.getWidth());
                            redo.add(map.addPolyline(options));
                        }
                        redoPolylines.add(index, redo.toArray(new Polyline[redo.size()]));
                    }
                }
            }
        }
    }

    public LiveData<PolylineOptions> getPendingPolylines() {
        return polylineLiveData;
    }

    @Nullable
    public Marker getMarker(String id) {
        return markers.get(id) != null ? markers.get(id).marker : null;
    }

    public LiveData<List<LatLng>> getEraserPath() {
       return eraserPathLiveData;
    }

    /**
     * @return the geocoding stored for the marker, null if there is no such marker or none was
     * set yet.
     */
    @Nullable
    public GeocodingResponse getGeocoding(String markerId) {
        return markers.get(markerId) != null ? markers.get(markerId).geocoding : null;
    }

    public LiveData<Bitmap> getSnapshots() {
        return snapshotLiveData;
    }

    /**
     * Ends the stroke in progress: publishes its options once, then records the last shown
     * polyline as a new local group with an ADD entry; without a pending line nothing is recorded.
     */
    public void commitPending() {
        if (pendingOptions != null) {
            polylineLiveData.setValue(pendingOptions);
            pendingOptions = null;
        }
        if (pendingLine != null) {
            Polyline[] push = { pendingLine };
            if (CollectionUtils.isNotEmpty(push)) {
                undoPolylines.push(push);
                undoHistory.push(new DrawAction(DrawAction.DrawActionType.ADD));
            }
            pendingLine = null;
        }

    }

    /**
     * Once a request is made, further calls return at once while the flag is set; the bitmap
     * arrives later through SnapshotCallback into snapshotLiveData.
     */
    public void takeSnapshot() {
       if(snapshotRequested){
           return;
       }
        snapshotRequested = true;
        map.snapshot(new SnapshotCallback(this));
    }

    public CameraPosition getMapCamera() {
        return map.getCameraPosition();
    }

    /**
     * History entry: a plain instance marks an ADD, while PolylineUndoEntry carries ERASE data;
     * the type codes are ADD 1 and ERASE 2.
     */
    private static class DrawAction {
        int type;

        DrawAction(int i){
            this.type = i;
        }
        static final class DrawActionType {
            public final static int ADD = 1;
            public final static int ERASE = 2;

            protected DrawActionType() {

            }
        }
    }

    /**
     * Parallel lists for each stack: undoPolylines.get(i) is the group that sat at
     * undoIndices.get(i) before the erase, and the redo lists pair up the same way.
     */
    private static final class PolylineUndoEntry extends DrawAction {
        List<Polyline[]> undoPolylines;
        List<Integer> undoIndices;
        List<Polyline[]> redoPolylines;
        List<Integer> redoIndices;

        PolylineUndoEntry(List<Polyline[]> undoPolylines, List<Integer> undoIndices,
                          List<Polyline[]> redo, List<Integer> redoIndices) {
            super(DrawActionType.ERASE);
            this.undoPolylines = undoPolylines;
            this.undoIndices = undoIndices;
            this.redoPolylines = redo;
            this.redoIndices = redoIndices;
        }
    }

    /**
     * Outcome of erasing one stack; removedPolylines and indices are parallel lists, and polylines
     * lists the new pieces.
     */
    private static final class EraseResult {
        List<LatLng> points;
        List<Polyline> polylines;
        List<Polyline[]> removedPolylines;
        List<Integer> indices;

        EraseResult(List<LatLng> points, List<Polyline> polylines, List<Polyline[]>
                removedPolylines, List<Integer> removedPolylines1) {
            this.points = points;
            this.polylines = polylines;
            this.removedPolylines = removedPolylines;
            this.indices = removedPolylines1;
        }
    }

    /**
     * geocoding stays null until setGeocoding is called for this marker's id.
     */
    private static final class MarkerHolder {
        Marker marker;
        GeocodingResponse geocoding;

        public MarkerHolder(Marker marker) {
            this.marker = marker;
        }
    }
}
