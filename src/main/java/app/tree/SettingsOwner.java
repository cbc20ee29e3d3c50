package app.tree;

/** The form that holds settings rows (see Setting). */
interface SettingsOwner {
}
