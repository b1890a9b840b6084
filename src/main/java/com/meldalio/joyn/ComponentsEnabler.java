package com.meldalio.joyn;

import android.content.Context;

import com.meldalio.joyn.common.IntentLauncher;

import java.util.ArrayList;
import timber.log.Timber;

/** This class handles the enable/disable logic for components.<br>
 * In {@link #registerComponents()} add the components that should be toggled as one setting:<br>
 * <li>{@link #addComponent(String)} or</li>
 * <li>{@link #addComponent(Class)}</li>
 * <br>
 * Components are manifest entries like receivers or activities.<br>
 * To enable or disable them you can use:<br>
 * <li>{@link #setComponentsEnabled(boolean)} to set the registered components enable state.</li>
 * <li>{@link #isAllEnabled()} to check if all components are enabled.</li>
 */
public abstract class ComponentsEnabler {

    /**
     * registerComponents runs inside this constructor, before the subclass's own fields are
     * initialized. Overrides must not rely on subclass fields.
     */
    public ComponentsEnabler(final Context context){
        this.context = context.getApplicationContext();
        registerComponents();
    }

    /** here all components should be added via
     * @see #addComponent(String)
     * @see #addComponent(Class)
     * */
    protected abstract void registerComponents();

    /**
     *
     * @return true if the enabled setting of all given components equals to the given parameter.
     * @param enabled the state to check
     */
    private boolean checkAllEnabled(boolean enabled) {
        // Requires at least one added component. With none, componentNames is still null and
        // iterating it throws NullPointerException.
        for (String name : componentNames) {
            // Stops at the first component whose state differs from the requested one.
            if(!IntentLauncher.isComponentEnabled(context, name, enabled)){
                return false;
            }
        }
        return true;
    }

    protected final void addComponent(Class component){
        addComponent(component.getName());
    }

    /**
     * The list is created on the first add. Duplicate names are kept.
     */
    protected final void addComponent(String component){
        if(componentNames == null){
            componentNames = new ArrayList<>();
        }
        componentNames.add(component);
    }

    /**
     * Sets the given state to enable property on all added components.
     * @param enable the state to set
     */
    public void setComponentsEnabled(boolean enable){
        // Nothing is written when every component already has the requested state. Otherwise all
        // components are written, including those that already match.
        if(checkAllEnabled(enable)){
            return;
        }

        Timber.d("Set enable setting of components to %1$s.", enable);
        for (String component : componentNames) {
            IntentLauncher.setComponentEnabled(context, component, enable);
        }
    }

    /**
     * The context for the components editing
     */
    public Context context;
    /**
     * Filled only through addComponent, normally from registerComponents.
     */
    private ArrayList<String> componentNames;

    /**
     * Checks if all added components are enabled.
     * @return true if all components are enabled
     * @see #setComponentsEnabled(boolean)
     */
    public final boolean isAllEnabled() {
        return checkAllEnabled(true);
    }

}
