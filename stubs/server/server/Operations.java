package server;

/** Registers every area's operations with the server. */
class Operations {

	static void register() {
		AccountOps.register();
		CatalogueOps.register();
	}
}
