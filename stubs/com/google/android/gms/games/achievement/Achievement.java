// Stand-in for Google Play Games' achievement: one player's view of it, as loaded.
package com.google.android.gms.games.achievement;

public class Achievement {

    public static final int TYPE_STANDARD = 0;
    public static final int TYPE_INCREMENTAL = 1;
    public static final int STATE_UNLOCKED = 0;
    public static final int STATE_REVEALED = 1;

    private final String id;
    private final String name;
    private final int type;
    private final int totalSteps;
    private final int currentSteps;
    private final boolean unlocked;

    public Achievement(String id, String name, int type, int totalSteps, int currentSteps, boolean unlocked) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.totalSteps = totalSteps;
        this.currentSteps = currentSteps;
        this.unlocked = unlocked;
    }

    public String getAchievementId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public int getState() {
        // Never STATE_HIDDEN here, which Play Games can also report for an achievement not yet
        // revealed.
        return unlocked ? STATE_UNLOCKED : STATE_REVEALED;
    }

    public int getTotalSteps() {
        return totalSteps;
    }

    public int getCurrentSteps() {
        return currentSteps;
    }
}
