package com.brasavik.rcs.core.ims.service.ec.callshare.actions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A sequence of Actions.
 *
 */
public class Actions implements Iterable<Action> {
  /**
   * Kept in arrival order, duplicates included. The single-value getters return the first match of
   * a type.
   */
  private List<Action> mActions = new ArrayList<>();

  /**
   * The sequence number of the Actions.
   */
  private long seqNumber = 0;

  public Actions() {

  }

  public Actions(Action... actions) {
    addAction(actions);
  }

  /**
   * Returns the Actions with a given Type.
   *
   * @param type The Action type to be searched.
   *
   * @return Null or the found Action.
   */
  private Action getAction(Action.Type type) {
    for (Action action : mActions) {
      if (action.getType() == type) {
        return action;
      }
    }

    return null;
  }

  /**
   * Returns a list of Actions with a given Type.
   *
   * @param type The Action type to be searched.
   *
   * @return An empty or the found list of Actions.
   */
  private List<? extends Action> getActions(Action.Type type) {
    // A new list on every call, so changing it never changes these Actions. It is empty when
    // nothing matches.
    List<Action> actions = new ArrayList<>();
    for (Action action : mActions) {
      if (action.getType() == type) {
        actions.add(action);
      }
    }

    return actions;
  }

  /**
   * Add action to the actions.
   *
   * @param actions One or more Action to be added to the current Actions.
   */
  public void addAction(Action... actions) {
    if (actions == null || actions.length == 0) {
      return;
    }

    Collections.addAll(mActions, actions);
  }

  public BackgroundColor getBackgroundColor() {
    return (BackgroundColor) getAction(Action.Type.BackgroundColor);
  }

  public Bounds getBounds() {
    return (Bounds) getAction(Action.Type.Bounds);
  }

  public List<Drawing> getDrawings() {
    // The unchecked cast assumes every action tagged Drawing is a Drawing. A mismatch would fail
    // with ClassCastException only when an element is read.
    return (List<Drawing>) getActions(Action.Type.Drawing);
  }

  public Image getImage() {
    return (Image) getAction(Action.Type.Image);
  }

  public List<Marker> getMarkers() {
    return (List<Marker>) getActions(Action.Type.Marker);
  }

  public List<Remove> getRemoves() {
    return (List<Remove>) getActions(Action.Type.Remove);
  }

  public long getSeqNumber() {
    return seqNumber;
  }

  public List<User> getUsers() {
    return (List<User>) getActions(Action.Type.User);
  }

  public Version getVersion() {
    return (Version) getAction(Action.Type.Version);
  }

  public boolean hasClose() {
    return getAction(Action.Type.Close) != null;
  }

  public boolean hasUndo() {
    return getAction(Action.Type.Undo) != null;
  }

  @Override
  public Iterator<Action> iterator() {
    return mActions.iterator();
  }

  public void setSeqNumber(long seqNumber) {
    this.seqNumber = seqNumber;
  }

  @Override
  public String toString() {
    return "Action" +
            " [size=" + (mActions != null ? mActions.size() : 0) +
            "; seq=" + seqNumber + "]";
  }
}
