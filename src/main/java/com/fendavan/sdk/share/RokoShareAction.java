/*
 * Completion hook RokoShare passes to RokoIntentUtil; its implementations log the Shared event.
 */
package com.fendavan.sdk.share;

public interface RokoShareAction {
    void doAction();
}
