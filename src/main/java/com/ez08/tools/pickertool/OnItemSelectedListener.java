package com.ez08.tools.pickertool;

/**
 * Receives the position of the item that has just been selected.
 */
public interface OnItemSelectedListener {

    /**
     * The item you selected
     *
     * @param position the position that selected
     */
    void onItemSelected(int position);

}
