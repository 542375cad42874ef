/*
 * Opens the app's private SharedPreferences files by name, each built from a caller prefix plus a
 * fixed or resource suffix. The stage-lock, "Active" and "Order" files ignore the save slot. The
 * game-status and problem-status names also carry SlotIndex.slot when it is nonzero, so each slot
 * keeps its own progress. PreferenceHolder simply owns one PrefsProvider.
 */
package com.cydador.go.baodian.content.controller;

import android.content.Context;
import android.content.SharedPreferences;

import com.cydador.go.baodian.jichu.R;

public class PreferenceHolder {
    public final PrefsProvider prefs;

    public PreferenceHolder(Context context) {
        this.prefs = new PrefsProvider(context);
    }

    public static class PrefsProvider {
        private Context context;

        public PrefsProvider(Context context) {
            this.context = context;
        }

        /**
         * Empties the stage-lock, game-status and problem-status files named from the prefix
         * exactly as given, and applies each clear asynchronously.
         */
        public void clearProgress(String prefix) {
            SharedPreferences prefs;
            SharedPreferences.Editor editor;

            prefs = context.getSharedPreferences(prefix + context.getString(R.string.suffix_stage_lock), Context.MODE_PRIVATE);
            editor = prefs.edit();
            editor.clear().apply();

            prefs = context.getSharedPreferences(prefix + context.getString(R.string.suffix_game_status), Context.MODE_PRIVATE);
            editor = prefs.edit();
            editor.clear().apply();

            prefs = context.getSharedPreferences(prefix + context.getString(R.string.suffix_problem_status), Context.MODE_PRIVATE);
            editor = prefs.edit();
            editor.clear().apply();
        }

        /**
         * Read by the legacy check in ActivationChecker.
         */
        public SharedPreferences getActivePrefs(String prefix) {
            return context.getSharedPreferences(prefix + "Active", Context.MODE_PRIVATE);
        }

        /** The order store (trade number); its own file, since a login clears the stage-lock one. */
        public SharedPreferences getSharedPreferences(String prefix) {
            return context.getSharedPreferences(prefix + "Order", Context.MODE_PRIVATE);
        }

        public SharedPreferences getStageLockPrefs(String prefix) {
            return context.getSharedPreferences(prefix + context.getString(R.string.suffix_stage_lock), Context.MODE_PRIVATE);
        }

        public SharedPreferences getGameStatusPrefs(String prefix) {
            // Slot 0 keeps the plain name. For example, prefix "" with slot 2 opens "2" followed
            // by the game-status suffix.
            if (SlotIndex.slot != 0)
                prefix += SlotIndex.slot;
            return context.getSharedPreferences(prefix + context.getString(R.string.suffix_game_status), Context.MODE_PRIVATE);
        }

        public SharedPreferences getProblemStatusPrefs(String prefix) {
            // Problem-status files follow the same slot rule as game status, so the two stay
            // paired per slot.
            if (SlotIndex.slot != 0)
                prefix += SlotIndex.slot;
            return context.getSharedPreferences(prefix + context.getString(R.string.suffix_problem_status), Context.MODE_PRIVATE);
        }
    }
}
