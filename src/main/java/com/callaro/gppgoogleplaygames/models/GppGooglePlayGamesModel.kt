/*
 * A serializable holder for an access token and a player ID. It can be created directly through
 * the constructor, or step by step through newBuilder(). Each Builder setter returns the same
 * Builder, so calls can be chained before build().
 */
package com.callaro.gppgoogleplaygames.models

import fidwow.StringTable

import kotlinx.serialization.Serializable

@Serializable
class GppGooglePlayGamesModel(private var accessToken: String = StringTable.a(647), private var playerId: String = StringTable.a(647)){
    class Builder {
        /**
         * Fields that are never set keep entry 67, unlike the constructor default of entry 647, so
         * the two ways of creating the model can give different defaults.
         */
        private var accessToken: String = StringTable.a(67)
        private var playerId: String = StringTable.a(67)

        fun setAccessToken(accessToken: String): Builder {
            this.accessToken = accessToken
            return this
        }
        fun setPlayerId(playerId: String): Builder {
            this.playerId = playerId
            return this
        }

        fun build(): GppGooglePlayGamesModel {
            return GppGooglePlayGamesModel(
                accessToken = accessToken,
                playerId = playerId,
            )
        }
    }
    companion object {
        fun newBuilder(): Builder {
            return Builder()
        }
    }
}
