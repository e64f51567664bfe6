/*
 * Stand-in for the CountryPicker library (com.juanpabloprado.countrypicker), written for the
 * solrifen.e_campus app because the real library is served by no registry. It is not the real
 * library. What it does: the callback told which country was tapped in a CountryPicker.
 */
package com.juanpabloprado.countrypicker;

public interface CountryPickerListener {
    void onSelectCountry(String name, String code);
}
