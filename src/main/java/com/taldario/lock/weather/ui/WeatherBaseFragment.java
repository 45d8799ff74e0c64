/*
 * An empty abstract base for the weather fragments that adds nothing to the support Fragment.
 */
package com.taldario.lock.weather.ui;

import androidx.fragment.app.Fragment;

public abstract class WeatherBaseFragment extends Fragment {

}
