/*
 * Holds an id and an ID token as a serializable model, created directly or through a Builder whose
 * setters return the builder for chaining before build.
 */
package com.callaro.gppgooglesignin.models

import fidwow.StringTable

import kotlinx.serialization.Serializable

@Serializable
class GppGoogleSignInModel(
    private var id: String = StringTable.get(4380),
    private var idToken: String = StringTable.get(4380)
) {
    class Builder {
        private var id: String = StringTable.get(6606)
        /**
         * Copies id's default at construction, so a later setId leaves idToken unchanged.
         */
        private var idToken: String = id

        fun build(): GppGoogleSignInModel {
            return GppGoogleSignInModel(id, idToken)
        }

        fun setId(id: String): Builder {
            this.id = id

            return this
        }

        fun setIdToken(idToken: String): Builder {
            this.idToken = idToken

            return this
        }
    }

    companion object {
        fun newBuilder(): Builder {
            return Builder()
        }
    }
}
