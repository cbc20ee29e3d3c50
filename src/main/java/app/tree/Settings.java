package app.tree;

class Settings {
}
