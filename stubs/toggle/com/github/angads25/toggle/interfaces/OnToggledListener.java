/*
 * Stand-in for the toggle-switch library com.github.angads25:toggle, which no registry here
 * serves: only the members MiCuenta calls.
 */
package com.github.angads25.toggle.interfaces;

import com.github.angads25.toggle.model.ToggleableView;

public interface OnToggledListener {
    void onSwitched(ToggleableView toggleableView, boolean isOn);
}
