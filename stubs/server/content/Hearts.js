{
 "Images": [
  {
   "base": "heart1",
   "art": "Ana Lima",
   "src": "https://example.com/photos/heart1",
   "lic": "cc0",
   "img": "",
   "pub": "2026-01-15"
  },
  {
   "base": "heart2",
   "art": "Ben Okafor",
   "src": "https://example.com/photos/heart2",
   "lic": "by",
   "img": "",
   "pub": "2026-01-15"
  },
  {
   "base": "heart3",
   "art": "Chloe Martin",
   "src": "https://example.com/photos/heart3",
   "lic": "cc0",
   "img": "",
   "pub": "2026-01-15"
  }
 ]
}
