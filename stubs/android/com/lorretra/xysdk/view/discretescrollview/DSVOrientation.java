// Stand-in for the DSVOrientation enum of the DiscreteScrollView carousel library bundled in the SDK
// (package com.lorretra.xysdk.view.discretescrollview). Only the orientation the SDK uses.
package com.lorretra.xysdk.view.discretescrollview;

public enum DSVOrientation {
    HORIZONTAL
}
