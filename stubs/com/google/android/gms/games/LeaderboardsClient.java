// Stand-in for Play Games Services' LeaderboardsClient: gives the intent of the Play Games
// leaderboards screen, which handles the player's sign-in itself.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class LeaderboardsClient {
    public Task<Intent> getAllLeaderboardsIntent() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS").setPackage("com.google.android.gms"));
    }
}
