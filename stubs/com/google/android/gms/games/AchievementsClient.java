// Stand-in for Google Play Games' achievements client: reads and changes the signed-in player's
// achievement state in the in-memory service (Games). Reaching the total steps unlocks.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AchievementsClient {

    public static final String SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";

    private final HashMap<String, Integer> steps;
    private final HashMap<String, Boolean> unlocked;

    AchievementsClient(Player player) {
        if (!Games.achievementSteps.containsKey(player.getPlayerId())) {
            Games.achievementSteps.put(player.getPlayerId(), new HashMap<String, Integer>());
            Games.achievementsUnlocked.put(player.getPlayerId(), new HashMap<String, Boolean>());
        }
        steps = Games.achievementSteps.get(player.getPlayerId());
        unlocked = Games.achievementsUnlocked.get(player.getPlayerId());
    }

    /**
     * forceReload is ignored and the in-memory state is always read, where the library's true
     * clears its cache and loads from the network.
     */
    public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload) {
        if (!Games.networkAvailable) {
            return new Task<AnnotatedData<AchievementBuffer>>(null, new java.io.IOException("network unavailable"));
        }
        List<Achievement> list = new ArrayList<Achievement>();
        for (Games.AchievementDefinition definition : Games.achievements.values()) {
            int current = steps.containsKey(definition.id) ? steps.get(definition.id) : 0;
            list.add(new Achievement(definition.id, definition.name, definition.type, definition.totalSteps, current, unlocked.containsKey(definition.id)));
        }
        return new Task<AnnotatedData<AchievementBuffer>>(new AnnotatedData<AchievementBuffer>(new AchievementBuffer(list)), null);
    }

    /** Sets the steps of an incremental achievement; steps never go back. */
    public void setSteps(String id, int numSteps) {
        Games.AchievementDefinition definition = Games.achievements.get(id);
        if (definition == null || definition.type != Achievement.TYPE_INCREMENTAL) {
            return;
        }
        int current = steps.containsKey(id) ? steps.get(id) : 0;
        steps.put(id, Math.min(Math.max(current, numSteps), definition.totalSteps));
        if (steps.get(id) >= definition.totalSteps) {
            unlocked.put(id, true);
        }
    }

    public void unlock(String id) {
        Games.AchievementDefinition definition = Games.achievements.get(id);
        if (definition != null) {
            unlocked.put(id, true);
            if (definition.type == Achievement.TYPE_INCREMENTAL) {
                steps.put(id, definition.totalSteps);
            }
        }
    }

    public Task<Intent> getAchievementsIntent() {
        return new Task<Intent>(new Intent(SHOW_ACHIEVEMENTS), null);
    }
}
