package simulation;

import java.util.ArrayList;

public class Location{ //This class's purpose is to represent
			   //a single location and its specifications
	double latitude;
	double longitude;
	ArrayList<Location> Links = new ArrayList<Location>();
	/**
	 * Parallel to Links: entry i holds the rates for link i, and addLink keeps the two aligned.
	 */
	ArrayList<Double[]> linkRates;
	char hemisphere;
	
	public Location(double latitude, double longitude, char hemisphere) //Constructer
	{
		this.latitude = latitude;
		this.longitude = longitude;
		this.linkRates = new ArrayList<Double[]>();
		this.hemisphere = hemisphere;
		
	}
	
	public void addLink(Location Link, Double[] FROMTO) {
		Links.add(Link);
		linkRates.add(FROMTO);
	}

}
