// Stand-in for React Native's ViewManager: the type of what a ReactPackage lists as native views.
package com.facebook.react.uimanager;

public abstract class ViewManager {
}
