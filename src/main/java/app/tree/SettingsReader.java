package app.tree;

class SettingsReader {
}
