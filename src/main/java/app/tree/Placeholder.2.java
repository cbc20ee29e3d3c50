package app.tree;

class Placeholder {}
