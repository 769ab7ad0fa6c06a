package unnamed

/** The navigation drawer's state: material3's DrawerState under the name the shell files use. */
typealias DrawerState2 = androidx.compose.material3.DrawerState
