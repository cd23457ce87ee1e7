// Stand-in for React Native's ViewManager: the app registers none, only the type is named.
package com.facebook.react.uimanager

abstract class ViewManager<T, C>
