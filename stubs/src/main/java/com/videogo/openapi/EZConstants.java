// Stand-in for the cloud SDK's constants (device maker's cloud service, not rebuilt).
package com.videogo.openapi;

public class EZConstants {
    public enum EZPTZCommand {
        EZPTZCommandUp, EZPTZCommandDown, EZPTZCommandLeft, EZPTZCommandRight
    }

    public enum EZPTZAction {
        EZPTZActionSTART, EZPTZActionSTOP
    }

    public enum EZVideoLevel {
        VIDEO_LEVEL_FLUNET(0), VIDEO_LEVEL_BALANCED(1), VIDEO_LEVEL_HD(2);

        private final int level;

        EZVideoLevel(int level) {
            this.level = level;
        }

        public int getVideoLevel() {
            return level;
        }
    }
}
