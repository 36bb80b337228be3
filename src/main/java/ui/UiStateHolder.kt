package ui

/** The toggles' state of a screen; the settings screen holds one and keeps nothing in it yet. */
class UiStateHolder
