/*
 * One callback that receives the tapped grid position.
 */
package com.mivorio.dev730033.app845160;

/**
 * Told which grid position was tapped.
 */
public interface PhotoClickListener {
    void openPhoto(int index);
}
