{
 "categories": [
  "Roses",
  "Hearts",
  "Sunsets",
  "New",
  "Popular"
 ],
 "titles": {
  "Roses": "Red Roses",
  "Hearts": "Love Hearts",
  "Sunsets": "Romantic Sunsets",
  "New": "New Arrivals",
  "Popular": "Most Popular",
  "Red": "Shades of Red",
  "Pink": "Pretty in Pink",
  "Gold": "Golden Glow",
  "Hands": "Holding Hands",
  "Faces": "Loving Faces",
  "Silhouettes": "Silhouettes at Dusk"
 },
 "colors": [
  "Red",
  "Pink",
  "Gold"
 ],
 "body": [
  "Hands",
  "Faces",
  "Silhouettes"
 ],
 "otd": {
  "2026-12-24": {
   "notif": "A rose for Christmas Eve",
   "notif_image": "rose1"
  },
  "2026-12-25": {
   "notif": "Hearts full of love this Christmas",
   "notif_image": "heart1"
  },
  "2026-12-31": {
   "notif": "Watch the last sunset of the year",
   "notif_image": "sunset1"
  },
  "2027-01-01": {
   "notif": "A new year, a new rose",
   "notif_image": "rose2"
  },
  "2027-01-15": {
   "notif": "Golden moments",
   "notif_image": "gold1"
  },
  "2027-02-14": {
   "notif": "Happy Valentine's Day",
   "notif_image": "heart2"
  }
 },
 "otm": {
  "2026-12-01": {
   "notif": "December's favourite roses",
   "notif_image": "rose3"
  },
  "2027-01-01": {
   "notif": "January's most loved images",
   "notif_image": "sunset2"
  },
  "2027-02-01": {
   "notif": "February: the month of love",
   "notif_image": "heart3"
  }
 }
}
