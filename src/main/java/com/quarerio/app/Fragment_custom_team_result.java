package com.quarerio.app;

/** The wheel's result reached from a custom event's league; it works as fragment_team_result. */
public class Fragment_custom_team_result extends fragment_team_result {
}
