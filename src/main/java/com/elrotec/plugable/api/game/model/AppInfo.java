package com.elrotec.plugable.api.game.model;

/**
 * The game's information as the plugin takes it: the SDK's AppInfo itself, so the SDK can hand
 * either one to the service.
 */
public class AppInfo extends com.sdk.commplatform.entry.AppInfo {
}
