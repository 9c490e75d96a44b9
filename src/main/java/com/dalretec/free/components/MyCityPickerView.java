/*
 * Subclass of the city picker library view that adds no behaviour.
 */
package com.dalretec.free.components;

import com.lljjcoder.style.citypickerview.CityPickerView;

public class MyCityPickerView  extends CityPickerView {

}
