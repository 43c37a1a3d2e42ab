/*
 * Forwards activity start, resume and pause events to whichever ad networks have been created, and
 * walks a fallback index toward the next network to show. All state is static, so every instance
 * shares the same networks and the same index. Each lifecycle method checks the ten network fields
 * in a fixed order, first to tenth, and skips any that are still null. loadNextFallback advances
 * the shared index and, when a network is picked, links it to this manager, marks it shown and
 * fills its layout inside the given container. resetFallbackIndex rewinds the index so the next
 * scan starts again from the beginning.
 */
package net.mivorio.dev588515.app612493;

import android.app.Activity;
import android.view.View;

/**
 * Picks the next fallback ad network and forwards activity lifecycle events to the networks created so far.
 */
public final class FallbackManager implements FallbackListener {
    private static final boolean debugMode = false;

    private static int slotC = -1;
    private static int slotD = -1;
    private static int slotE = -1;
    private static int slotF = -1;
    private static int slotG = 0;
    private static int slotH = -1;
    private static int slotI = -1;
    private static int slotJ = -1;
    private static int slotK = -1;
    private static int slotL = -1;
    private static int slotM = -1;
    private static int slotN = -1;
    private static int slotO = -1;
    private static int slotP = -1;
    private static int slotQ = -1;
    private static int slotR = -1;
    private static int slotS = -1;
    private static int slotT = -1;
    private static int slotU = -1;
    private static int slotV = -1;
    private static boolean initialized = false;
    private static final boolean unusedFlag = false;

    /**
     * Evaluates to 9 whichever way debugMode is set, because the larger of 1 or 0 and 9 is 9; the
     * scan in loadNextFallback includes this index.
     */
    private static final int maxFallbackIndex = Math.max((debugMode ? 1 : 0), 9);
    /**
     * loadNextFallback pre-increments this, so after a reset to 0 the next scan starts at 1.
     */
    private static int currentFallbackIndex = 0;

    /**
     * Networks stay null until loadNextFallback creates one, so the lifecycle methods reach only
     * those already created.
     */
    private static AdNetworkH firstNetwork;
    private static AdNetworkI secondNetwork;
    private static AdNetworkJ thirdNetwork;
    private static AdNetworkA fourthNetwork;
    private static AdNetworkB fifthNetwork;
    private static AdNetworkC sixthNetwork;
    private static AdNetworkD seventhNetwork;
    private static AdNetworkE eighthNetwork;
    private static AdNetworkF ninthNetwork;
    private static AdNetworkG tenthNetwork;

    static void initNetworks() {
    }

    /**
     * Calls onStart on each created network; one created later does not receive an onStart that
     * was sent before it existed.
     */
    static void onStart(Activity activity) {
        if (firstNetwork != null) {
            firstNetwork.onStart(activity);
        }
        if (secondNetwork != null) {
            secondNetwork.onStart(activity);
        }
        if (thirdNetwork != null) {
            thirdNetwork.onStart(activity);
        }
        if (fourthNetwork != null) {
            fourthNetwork.onStart(activity);
        }
        if (fifthNetwork != null) {
            fifthNetwork.onStart(activity);
        }
        if (sixthNetwork != null) {
            sixthNetwork.onStart(activity);
        }
        if (seventhNetwork != null) {
            seventhNetwork.onStart(activity);
        }
        if (eighthNetwork != null) {
            eighthNetwork.onStart(activity);
        }
        if (ninthNetwork != null) {
            ninthNetwork.onStart(activity);
        }
        if (tenthNetwork != null) {
            tenthNetwork.onStart(activity);
        }
    }

    /**
     * Same order and null skipping as onStart, for resume events.
     */
    static void onResume(Activity activity) {
        if (firstNetwork != null) {
            firstNetwork.onResume(activity);
        }
        if (secondNetwork != null) {
            secondNetwork.onResume(activity);
        }
        if (thirdNetwork != null) {
            thirdNetwork.onResume(activity);
        }
        if (fourthNetwork != null) {
            fourthNetwork.onResume(activity);
        }
        if (fifthNetwork != null) {
            fifthNetwork.onResume(activity);
        }
        if (sixthNetwork != null) {
            sixthNetwork.onResume(activity);
        }
        if (seventhNetwork != null) {
            seventhNetwork.onResume(activity);
        }
        if (eighthNetwork != null) {
            eighthNetwork.onResume(activity);
        }
        if (ninthNetwork != null) {
            ninthNetwork.onResume(activity);
        }
        if (tenthNetwork != null) {
            tenthNetwork.onResume(activity);
        }
    }

    /**
     * Same order and null skipping as onStart, for pause events.
     */
    static void onPause(Activity activity) {
        if (firstNetwork != null) {
            firstNetwork.onPause(activity);
        }
        if (secondNetwork != null) {
            secondNetwork.onPause(activity);
        }
        if (thirdNetwork != null) {
            thirdNetwork.onPause(activity);
        }
        if (fourthNetwork != null) {
            fourthNetwork.onPause(activity);
        }
        if (fifthNetwork != null) {
            fifthNetwork.onPause(activity);
        }
        if (sixthNetwork != null) {
            sixthNetwork.onPause(activity);
        }
        if (seventhNetwork != null) {
            seventhNetwork.onPause(activity);
        }
        if (eighthNetwork != null) {
            eighthNetwork.onPause(activity);
        }
        if (ninthNetwork != null) {
            ninthNetwork.onPause(activity);
        }
        if (tenthNetwork != null) {
            tenthNetwork.onPause(activity);
        }
    }

    static void shutdown() {
    }

    static void releaseNetworks() {
    }

    @Override
    public final void resetFallbackIndex() {
        // With the index at 0, the next loadNextFallback scans from 1 again.
        currentFallbackIndex = 0;
    }

    @Override
    public final void loadNextFallback(Activity activity, View container) {
        // A null container does nothing, and the index is not advanced.
        if (container != null) {
            AdBanner item = null;
            // Each call uses up one index even if no network is picked. Only the loop variable
            // moves during the scan, so from 0 the field becomes 1, the scan covers 1 to 9, and
            // the field stays 1. Once the field passes 9, the loop body no longer runs.
            for (int i = ++currentFallbackIndex; i <= maxFallbackIndex; ++i) {
                //noinspection ConstantConditions
                if (debugMode && i == 8) {
                    // Records the index that was used, so the next call continues after it.
                    currentFallbackIndex = i;
                    if (fifthNetwork == null) {
                        fifthNetwork = new AdNetworkB();
                    }
                    item = fifthNetwork;
                    break;
                }
            }
            // owner gives the banner a way back to this manager, and shown is set before its view
            // is filled.
            if (item != null) {
                item.owner = this;
                item.shown = true;
            }
            if (item != null) {
                // The banner's view is found inside the container by its layout id. If no view is
                // found, fillView is skipped but the banner stays marked shown.
                View bannerView = ViewFinder.findView(container, item.getLayoutId());
                if (bannerView != null) {
                    item.fillView(activity, bannerView);
                }
            }
        }
    }
}
