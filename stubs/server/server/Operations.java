package server;

/** Registers every area's operations with the server. */
class Operations {

	static void register() {
		AccountOps.register();
		MessageOps.register();
		HomeOps.register();
		OrderOps.register();
		ShopOps.register();
		TravelOps.register();
		BuyOps.register();
		WalletOps.register();
		CatalogueOps.register();
	}
}
