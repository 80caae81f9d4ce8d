// Stands in for the Firebase Realtime Database DatabaseError; the in-memory database never cancels a
// listener, so none is ever made.
package com.google.firebase.database;

public class DatabaseError {
}
