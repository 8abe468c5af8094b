// Stand-in for the outside module com._1c.chassis.gears, which can't be had here.
module com._1c.chassis.gears {
    exports com._1c.chassis.gears.time;
}
