// Stand-in for Fabric (not served here): a part handed to Fabric.with.
package io.fabric.sdk.android

abstract class Kit
