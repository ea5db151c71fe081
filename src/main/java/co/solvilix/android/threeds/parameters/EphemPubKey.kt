/*
 * Holds an elliptic-curve public key in JSON Web Key form (kty, crv, x, y).
 */
package co.solvilix.android.threeds.parameters

data class EphemPubKey(val kty: String, val crv: String, val x: String, val y: String)
