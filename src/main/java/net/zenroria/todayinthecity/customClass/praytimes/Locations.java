/*
 * Fixed set of named places, each carrying a latitude and longitude pair; the enum constructor
 * wraps the pair in a Coordinate once, and getCoordinate returns that same object on every call.
 */
package net.zenroria.todayinthecity.customClass.praytimes;

public enum Locations {
    MASHHAD(36.3, 59.57),
    TAIEBAD(34.74,60.77),
    KHALILABAD(35.25, 58.28),
    BAJESTAN(34.51, 58.18),
    SABZEVAR(36.20, 57.67),
    KASHMAR(35.24,58.46),
    BARDASKAN(35.25,57.97),
    TORBATJAM(35.23,60.62),
    TORBATHEIDARIE(35.28, 59.22),
    CHENARAN(36.64, 59.11),
    KHAF(34.57, 60.13),
    ROSHTKHAR(34.97, 59.62),
    SARAKHS(36.54, 61.15),
    FARIMAN(35.70, 59.84),
    GHUCHAN(37.10, 58.50),
    GONABAD(34.35, 58.67),
    MAHVELAT(35.02, 58.78),
    NEYSHABUR(36.21, 58.79),
    KALATNADER(36.99, 59.76),
    DARGAZ(37.44, 59.10),
    FIRUZE(36.28, 58.58),
    ZAVEH(35.27, 59.46),
    JOGHATAY(36.64, 57.07),
    KHOOSHAB(36.74, 58.11),
    BAKHARZ(34.99, 60.31),
    JOVEYN(36.7, 57.42),
    TORGHABEHSHANDIZ(36.39, 59.29),
    DAVARZAN(36.35, 59.88);



    private Coordinate coordinate;

    /**
     * Arguments are latitude first, then longitude, so each constant lists them in that order, for
     * example MASHHAD at 36.3, 59.57.
     */
    Locations(double latitude, double longitude) {
        this.coordinate = new Coordinate(latitude, longitude);
    }

    public Coordinate getCoordinate() {
        return coordinate;
    }
}
